// Stand-in for Firebase JobDispatcher's JobParameters: the extras and tag of the intent that started the job.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class JobParameters {
    private final Bundle extras;
    private final String tag;

    public JobParameters(Bundle extras, String tag) {
        this.extras = extras;
        this.tag = tag;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getTag() {
        return tag;
    }

    /** What fired the job: here always the alarm that started the service. */
    public String getTrigger() {
        return "alarm";
    }
}
