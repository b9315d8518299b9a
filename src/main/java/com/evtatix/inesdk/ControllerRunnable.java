/*
 * Runs the controller's binary preparation step as a Runnable, so that work can be handed to a
 * thread or executor.
 */
package com.evtatix.inesdk;

class ControllerRunnable
implements Runnable {
    final INEControler controller;

    ControllerRunnable(INEControler controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        this.controller.prepareBinaries();
    }
}
