/*
 * Thread base class whose run only installs a ThreadException handler for this thread's uncaught
 * exceptions.
 */
package com.zalrevia.ott.util.thread;

/**
 * <p>
 * Description:线程：基础父类
 * </p>
 */
public class BaseThread extends Thread {
  @Override
  public void run() {
    setUncaughtExceptionHandler(new ThreadException());
  }


}
