package com.torvibex.tool.itemio;

/**
 * Item output that receives the content of a file, e.g. an image written by an image writer.
 */
public interface FileOutput extends ItemOutput {
}
