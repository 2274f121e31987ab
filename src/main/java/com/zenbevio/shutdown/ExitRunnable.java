/*
 * Runnable that ends the whole process with exit status zero whenever it runs.
 */
package com.zenbevio.shutdown;

final class ExitRunnable implements Runnable {
    @Override
    public void run() {
        java.lang.System.exit(0);
    }
}
