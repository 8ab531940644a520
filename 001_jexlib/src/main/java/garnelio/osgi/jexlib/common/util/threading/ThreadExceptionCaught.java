/*
 * Runs runImpl on the thread and keeps any Exception it throws for later querying through
 * getException, with a volatile stop flag that subclasses can poll.
 */
package garnelio.osgi.jexlib.common.util.threading;

public class ThreadExceptionCaught extends Thread {
    
    private Exception exception;
    /**
     * Volatile so a value set from another thread is visible to the running thread.
     */
    private volatile boolean stopRequested;
    
    @Override
    public final void run() {
        try {
            runImpl();
        } catch (Exception ex) {
            // Errors are not caught here and still propagate.
            exception = ex;
        }
    }
    
    protected void runImpl() throws Exception {
        // Runs the Runnable passed to the Thread constructor, or does nothing if there was none.
        super.run();
    }
    
    public Exception getException() {
        return exception;
    }
    
    public boolean hasException() {
        if (exception != null) {
            return true;
        }
        
        return false;
    }
    
    public boolean isStopRequested() {
        return stopRequested;
    }
    
    public void setStopRequested(boolean stopRequested) {
        if (hasException()) {
            System.err.println("Stop requested on thread, but an exception has been thrown");
            getException().printStackTrace();
        }
        
        
        this.stopRequested = stopRequested;
    }
    
    public boolean isTerminated() {
        
        return getState().equals(State.TERMINATED);
    }
    
    
}
