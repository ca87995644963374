/*
 * Runs a worker thread that takes queued messages one at a time, oldest first, and passes each to
 * handleMessage(). post() and quit() add messages under lock and wake the thread. A message marked
 * quit ends run(), and quit() then waits for the thread with join().
 */
package com.zalbenor.voicechanger.engine;

import java.util.Vector;

/**
 * 后台工作线程。
 * 能够接受消息，在独立的工作线程中处理。
 */

public abstract class MessageThread extends Thread {
    static public class Payload {
    }
    public static class Message {
        public int what;
        public Payload payload;
        public boolean quit;
    }

    protected Object lock = new Object();
    protected Vector<Message> queue = new Vector<Message>();
    boolean running;

    /**
     * 启动消息处理线程。
     */
    public MessageThread() {
        this.start();
        running = true;
    }

    /**
     * 关闭后台消息处理线程。
     * @throws InterruptedException 线程等待出现异常。
     */
    public void quit() throws InterruptedException {
        Message msg = new Message();
        msg.what = 0;
        msg.payload = null;
        msg.quit = true;

        // Sent without flush, so messages already queued are handled before the thread exits.
        enqueue(msg, false);
        join();
        running = false;
    }

    /**
     * 处理消息。子类应实现以处理发送过来的消息。
     * @param msgWhat 消息的类型。
     * @param object 消息附带的数据。
     */
    public abstract void handleMessage(int msgWhat, Payload object) throws InterruptedException;

    public void post(int what, Payload payload, boolean flush) throws InterruptedException {
        Message msg = new Message();
        msg.what = what;
        msg.payload = payload;
        msg.quit = false;

        enqueue(msg, flush);
    }

    protected void enqueue(Message msg, boolean flush) {
        synchronized (lock) {
            // A flushing post drops every message not yet taken, so only the newest request stays.
            if (flush) {
                queue.clear();
            }
            queue.add(msg);
            lock.notify();
        }
    }

    @Override
    public void run() {
        // 被中断后继续处理消息，直到收到退出消息
        while (true) {
            try {
                while (true) {
                    Message msg;

                    synchronized (lock) {
                        while (queue.size() == 0) {
                            lock.wait();
                        }
                        msg = queue.firstElement();
                        queue.remove(msg);
                    }

                    if (msg.quit) return;

                    handleMessage(msg.what, msg.payload);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
