package de.obnefen.combox.connector.availability.escalation;

/**
 * Thread to check the order status and remove orders from the escalation check
 * that are finished.
 *
 */
class OrderClientCheckerThread extends Thread {

    final EscalationMailHandler owner;

    /**
     * Thread for OrderClient order check
     */
    OrderClientCheckerThread(EscalationMailHandler owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs until interrupted. stopEscalationMailCheck interrupts this thread and joins it.
        owner.runOpenOrdersCheck();
    }
}
