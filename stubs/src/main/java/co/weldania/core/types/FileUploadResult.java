// Stand-in for co.weldania.core.types.FileUploadResult of the chat library that can't be had:
// an uploaded file's name, type, address and progress.
package co.weldania.core.types;

public class FileUploadResult {

    public String name;
    public String mimeType;
    public String url;
    public final Progress progress = new Progress();

    public static class Progress {
        public long total;
        public long current;

        public void set(long total, long current) {
            this.total = total;
            this.current = current;
        }
    }
}
