/*
 * Lets the rows selected in a ResourceTableSidePanel be dragged or copied out as a list of files.
 * createTransferable reads the table's selected resources and turns each data-set name into a
 * File. It wraps the list in FileTransferable, which offers only the Java file-list flavor. Only
 * copying out is offered, and every import is refused.
 */
package com.torvibex.orbitx.uif.resourcebrowser.table;

import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.tool.message.Message;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * TableRowTransferHandler is used to transfer the selected table rows to another
 * component as a list of files
 *
 */
public class TableRowTransferHandler extends TransferHandler{

    @Override
    protected Transferable createTransferable(JComponent c) {
            // The component must be a ResourceTableSidePanel. Its getSelectedResources maps view
            // rows through the sorted model, so the files follow the selection as shown on screen.
            ResourceTableSidePanel table = (ResourceTableSidePanel) c;
            Resource [] rs = table.getSelectedResources();
            
            List<File> fileList = new ArrayList<File>();
            for(int i = 0 ; i < rs.length ; i++){
                Resource ri = rs[i];
                // The data-set name is used as a file path as it stands. An empty selection gives
                // an empty list.
                String location = ri.getDataSetName();
                Message.print("TableRowTransferHandler", "Add resource-location : "+location);
                fileList.add(new File(location));
            }
            return new FileTransferable(fileList);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Export is copy-only, so the source table never drops rows after a transfer, and
        // exportDone has nothing to undo.
        return COPY;
    }

    @Override
    public boolean importData(TransferSupport support) {
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Every import is rejected, and importData likewise returns false, so the table only acts
        // as a drag source.
        return false;
    }
    
    
    
    private class FileTransferable implements Transferable{

        private List<File> files;

        public FileTransferable(List<File> files) {
            this.files = files;
        }
                
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavor = new DataFlavor[1];
            flavor[0]= DataFlavor.javaFileListFlavor;
            return flavor;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor df) {
            return df.equals(DataFlavor.javaFileListFlavor);
        }

        @Override
        public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
		// Only javaFileListFlavor is accepted. The held list itself is returned.
		if(!isDataFlavorSupported(df))
                        throw new UnsupportedFlavorException(df);

		return files;
        }
        
    }
}
