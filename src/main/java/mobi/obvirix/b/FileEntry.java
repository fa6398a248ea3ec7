/*
 * Pairs a File with a selection flag; the file is fixed at construction, and only the flag can be
 * changed afterwards through setSelected.
 */
package mobi.obvirix.b;

import java.io.File;

public final class FileEntry {
    private File file;
    private boolean selected;

    public FileEntry(File file, boolean selected) {
        this.file = file;
        this.selected = selected;
    }

    public final File getFile() {
        return file;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
    public final boolean isSelected() {
    	return selected;
    }    
}
