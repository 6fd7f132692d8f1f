package com.obnedor.utcicrm;

/** PreviousJobHistory under the name PendingPM starts. */
public class PreviousPMHistory extends PreviousJobHistory {
}
