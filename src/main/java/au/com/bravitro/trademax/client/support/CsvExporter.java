/*
 * Asks for a target file in a save dialog owned by the table's window, then writes the generator's
 * CSV with the given date format. Cancelling writes nothing, and a write failure is shown as a
 * message instead of being thrown.
 */
package au.com.bravitro.trademax.client.support;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Writes a table's CSV text to a file the user picks.
 */
public class CsvExporter {

    public void exportCsv(TableViewStringGenerator<?> generator, SimpleDateFormat dateFormat) {
        Node table = generator.getTableView();
        // A table that is not yet in a scene gives a null owner, so the dialog opens unowned.
        File file = chooseFile(table.getScene() == null ? null : table.getScene().getWindow());
        try {
            if (file != null) {
                Files.writeString(file.toPath(), generator.generate(dateFormat));
            }
        } catch (IOException e) {
            new MessageBox().showMessage(table, "Export CSV", "Could not write " + file + ": " + e.getMessage());
        }
    }

    /** The file to write, or null when the user cancels. */
    protected File chooseFile(Window owner) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Export CSV");
        fileChooser.setInitialFileName("export.csv");
        return fileChooser.showSaveDialog(owner);
    }
}
