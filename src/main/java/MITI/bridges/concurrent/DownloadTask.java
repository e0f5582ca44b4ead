package MITI.bridges.concurrent;

/** A task that downloads a file. */
public abstract class DownloadTask extends Task {
}
