package com.evtatix.inesdk;

/**
 * Runs binary preparation off the caller's thread.
 */
class ControllerRunnable
implements Runnable {
    final INEControler controller;

    ControllerRunnable(INEControler iNEControler) {
        this.controller = iNEControler;
    }

    @Override
    public void run() {
        this.controller.prepareBinaries();
    }
}
