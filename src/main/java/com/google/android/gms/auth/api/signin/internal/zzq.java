/*
 * Keeps one process-wide cache of the default sign-in account and options, backed by Storage. The
 * constructor loads both saved values once. zzd writes them to Storage before updating the cached
 * fields, and clear empties Storage and both fields. The static factories synchronize on the class
 * and the instance methods on the instance.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.util.VisibleForTesting;

public final class zzq {
    private static zzq a = null;
    @VisibleForTesting
    private Storage b;
    @VisibleForTesting
    private GoogleSignInAccount c;
    @VisibleForTesting
    private GoogleSignInOptions d;

    private zzq(Context context) {
        this.b = Storage.getInstance(context);
        this.c = this.b.getSavedDefaultGoogleSignInAccount();
        this.d = this.b.getSavedDefaultGoogleSignInOptions();
    }

    /**
     * The instance is created lazily, so the context passed on the first call is the only one used
     * and later contexts are ignored.
     */
    private static synchronized zzq a(Context context) {
        if (a == null) {
            a = new zzq(context);
        }
        return a;
    }

    public static synchronized zzq zze(@NonNull Context context) {
        return a(context.getApplicationContext());
    }

    public final synchronized void clear() {
        this.b.clear();
        this.c = null;
        this.d = null;
    }

    public final synchronized void zzd(GoogleSignInOptions options, GoogleSignInAccount account) {
        this.b.saveDefaultGoogleSignInAccount(account, options);
        this.c = account;
        this.d = options;
    }

    public final synchronized GoogleSignInAccount zzo() {
        return this.c;
    }

    public final synchronized GoogleSignInOptions zzp() {
        return this.d;
    }
}
