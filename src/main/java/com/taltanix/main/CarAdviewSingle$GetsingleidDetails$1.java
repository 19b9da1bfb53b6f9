/*
 * Runnable that starts the given CarPager's loadThread. Any exception, such as starting a thread
 * that was already started, is printed and swallowed.
 */
package com.taltanix.main;

class CarAdviewSingle$GetsingleidDetails$1 implements Runnable {

    public final CarPager pager;

    @Override
    public final void run() {
        try {
            pager.loadThread.start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public CarAdviewSingle$GetsingleidDetails$1(CarPager carpager) {
        pager = carpager;
    }
}
