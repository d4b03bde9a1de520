package unnamed;

/** Receives the progress of a request, in per cent. */
public interface ProgressListener {
    /**
     * The value is passed on as received; nothing here limits it to 0..100.
     */
    void setProgress(int percent);
}
