/*
 * Mutable record of one file's download: the RepoFile, its DownloadStatus, an int progress and a
 * paused flag, all set and read through accessors with no validation.
 */
package net.quaritor.securecontentlibrary.models;

public class FileDownloadInfo {
    private int progress;
    private DownloadStatus status;
    private RepoFile file;
    private boolean paused;

    public int getProgress() {
        return progress;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public RepoFile getFile() {
        return file;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }


    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setFile(RepoFile file) {
        this.file = file;
    }

    @Override
    public String toString() {
        // Reads file.getName(), so a file must be set before this is called.
        return "file name:" + file.getName() + "" + "status:" + this.status;
    }
}
