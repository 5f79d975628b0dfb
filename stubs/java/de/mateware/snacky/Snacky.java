/* Stand-in for Snacky (de.mateware.snacky), which the registries here do not serve: builds a support-library Snackbar. */
package de.mateware.snacky;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;

/** Entry point for building a Snackbar on an activity's content view. */
public final class Snacky {

    private Snacky() {
    }

    /** Starts a new Snackbar description. */
    public static Builder builder() {
        return new Builder();
    }

    /** Collects the activity, text, duration and action of one Snackbar. */
    public static class Builder {

        private Activity activity;
        private String text;
        private int duration = Snackbar.LENGTH_LONG;
        private String actionText;
        private View.OnClickListener actionClickListener;

        private Builder() {
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** Takes a Snackbar duration such as Snackbar.LENGTH_INDEFINITE. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setActionClickListener(View.OnClickListener listener) {
            this.actionClickListener = listener;
            return this;
        }

        /** Makes the Snackbar on the activity's android.R.id.content view; it is not shown yet. */
        public Snackbar build() {
            View contentView = activity.findViewById(android.R.id.content);
            Snackbar snackbar = Snackbar.make(contentView, text, duration);
            snackbar.setAction(actionText, actionClickListener);
            return snackbar;
        }
    }
}
