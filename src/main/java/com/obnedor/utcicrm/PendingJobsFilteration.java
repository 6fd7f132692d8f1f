package com.obnedor.utcicrm;

/**
 * PendingJobs' search form: PendingPMFilteration with the sub call types and the site call keys.
 */
public class PendingJobsFilteration extends PendingPMFilteration {

    public PendingJobsFilteration() {
        callTypeKey = "SubCallType";
        resultKeys = new String[]{PendingJobs.KEY_FROM_DATE_SITECALL, PendingJobs.KEY_TO_DATE_SITECALL,
                PendingJobs.KEY_CALL_TYPE_SITECALL, PendingJobs.KEY_FIELD_SITECALL,
                PendingJobs.KEY_WILD_CARD_SITECALL, PendingJobs.KEY_FIELD_TEXT_SITECALL};
    }
}
