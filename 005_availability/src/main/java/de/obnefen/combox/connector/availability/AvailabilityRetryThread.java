/*
 * Retries the owner's status check in the background while owner.failedBrands is not empty, for at
 * most three attempts, each after a wait that grows with the attempt number; the loop stops early
 * once owner.getStatus() leaves failedBrands empty or the thread is interrupted.
 */
package de.obnefen.combox.connector.availability;

import de.obnefen.combox.log.DmsStatusLogger;

class AvailabilityRetryThread extends Thread {

    private int attempt = 1;

    final BusinessLogic owner;

    AvailabilityRetryThread(BusinessLogic logic, String threadName) {
        super(threadName);

        owner = logic;
    }

    @Override
    public void run() {
        // Re-check the failed brands up to three times, waiting longer before each attempt
        while (attempt <= 3 && !owner.failedBrands.isEmpty() && !this.isInterrupted()) {
            BusinessLogic.LOG.debug("Starting availability check for failed brands: attempt " + attempt);

            try {
                // The wait limit is 60 000 ms times the attempt: 60 000, 120 000 and 180 000.
                // Because i <= timeMillis still passes at i == timeMillis, attempt 1 sleeps 13
                // times for 5 s, 65 s in all.
                int timeMillis = 60000 * attempt;
                int i = 0;

                // Sleep in steps of 5 seconds, stopping early when interrupted
                while (i <= timeMillis && !this.isInterrupted()) {
                    DmsStatusLogger.debug("current: timeMillis: " + i + " (" + timeMillis + ")");

                    sleep(5000);

                    i += 5000;

                    DmsStatusLogger.debug("next:    timeMillis: " + i + " (" + timeMillis + ")");
                }

                DmsStatusLogger.debug("Sleep ready for attempt " + attempt + " (isInterrupted=" + this.isInterrupted() + ")");
            } catch (InterruptedException e) {
                // An interrupt ends only this wait; getStatus still runs below for the current
                // attempt.
                DmsStatusLogger.debug("availabilityCheckForFailedBrandsThread is interrupted");
            }

            DmsStatusLogger.debug("Calling: BusinessLogic.this.getStatus()");
            owner.getStatus();

            if (owner.failedBrands.isEmpty()) {
                BusinessLogic.LOG.debug("Finishing availability check since there are no failed brands");

                break;
            }

            BusinessLogic.LOG.debug("Finishing attempt: " + attempt);

            attempt++;
        }

        // attempt is above 3 only when the third attempt finished and failedBrands was still
        // non-empty after its getStatus call.
        if (attempt > 3) {
            BusinessLogic.LOG.debug("Finishing availability check since there are still failed brands after attempt 3");
        } else {
            BusinessLogic.LOG.debug("Finishing availability check at attempt " + attempt + " (isInterrupted=" + this.isInterrupted() + ")");
        }
    }

}
