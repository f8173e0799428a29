package com.firebase.jobdispatcher;

/**
 * Stand-in for firebase-jobdispatcher's JobParameters: the job being run, known by its tag.
 */
public interface JobParameters {
    String getTag();
}
