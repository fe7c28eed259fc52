package com.torvibex.orbit.core.render.symbol.text;

import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Strings;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Class that read Text symbols
 */
public final class TextSymbolReader {

    /** Disable constructor */
    private TextSymbolReader() {
    }

    /**
     * Test if a resource can be decoded by this symbol reader
     * @param symbolUrl <FixedBlack>Symbol resource url.</FixedBlack>
     */
    public static boolean acceptsResource(String symbolUrl) {
        // Symbol should have valid extension
        String url;
        // The extension check ignores case, so 'LABEL.TXT' is accepted. Only the suffix is tested.
        url = symbolUrl.toLowerCase();
        return url.endsWith(".txt");
    }

    /**
     * Read a symbol
     * @param name <FixedBlack>Symbol name.</FixedBlack>
     * @param symbolUrl <FixedBlack>Symbol URL.</FixedBlack>
     * @param symbolPool <FixedBlack>Symbol pool resource driver.</FixedBlack>
     * @param arguments <FixedBlack>Symbol properties.</FixedBlack>
     */
    public static TextSymbol read(String name, String symbolUrl, ResourcePool symbolPool, Properties arguments) throws Exception {
        // Open input
        ItemInput input;
        // A resource the pool cannot open yields null rather than an exception.
        input = symbolPool.readResource(symbolUrl);
        if (input == null) {
            return null;
        }
        BufferedReader reader;
        // The resource is decoded as UTF-8.
        reader = new BufferedReader(new InputStreamReader(new ItemInputStream(input), "utf-8"));

        // Read text
        String text;
        // Only the first line becomes the symbol text; anything after it is ignored.
        text = reader.readLine();

        // Close reader and input
        reader.close();
        symbolPool.closeRead(input);

        // Create text symbol
        if (Strings.getLength(text) == 0) {
            // An empty first line gives a warning and null instead of a symbol, since TextSymbol
            // cannot lay out empty text.
            Message.printWarning("TextSymbolReader", "Unable to read text of text symbol '" + name + "'");
            return null;
        }

        return new TextSymbol(name, text, arguments);
    }
}
