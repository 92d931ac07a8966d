package au.com.bravitro.trademax.client.support;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import com.google.inject.Inject;

import javafx.scene.Node;
import javafx.stage.FileChooser;
import javafx.stage.Window;

/**
 * Exports a table as a CSV file the user chooses.
 */
public class CsvExporter {

    private final MessageBox messageBox;

    public CsvExporter() {
        this(new MessageBox());
    }

    @Inject
    public CsvExporter(MessageBox messageBox) {
        this.messageBox = messageBox;
    }

    /**
     * Asks for a file and writes the generator's CSV text to it (dates in the given format).
     * Nothing is written when the user cancels. FX thread only.
     */
    public void exportCsv(TableViewStringGenerator<?> generator, SimpleDateFormat dateFormat) {
        Node table = generator.getTableView();
        Window owner = table != null && table.getScene() != null ? table.getScene().getWindow() : null;
        File file = chooseFile(owner);
        if (file == null) {
            return;
        }
        if (!file.getName().contains(".")) {
            file = new File(file.getParentFile(), file.getName() + ".csv");
        }
        try {
            Files.write(file.toPath(), generator.generate(dateFormat).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            messageBox.showMessage(table, "Export CSV", "Could not write " + file + ": " + e.getMessage());
        }
    }

    /**
     * The file to write, or null when the user cancels. Tests override this.
     */
    protected File chooseFile(Window owner) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Export CSV");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV files (*.csv)", "*.csv"));
        fileChooser.setInitialFileName("export.csv");
        return fileChooser.showSaveDialog(owner);
    }
}
