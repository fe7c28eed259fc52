package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.ext3d.ColCoord3d;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.stream.EndianWriter;

import java.util.ArrayList;

/**
 * PNTS writer.
 * 
 */
public final class PNTSWriter {
    
    private PNTSWriter() {
    }
    
    /**
     * Returns a PNTS binary array for the given array of points.
     * @param coords3dC points, the first one is used as RTC center
     * @param useColor true to write RGB colors
     * @return 
     */
    public static byte[] writeBuffer(final ArrayList<ColCoord3d> coords3dC,
                                     final boolean useColor) {
        
        // The first point becomes RTC_CENTER, and an empty list throws here. Positions are stored
        // relative to it so float precision is not lost on large coordinates.
        double pntsOriginX = coords3dC.get(0).getX();
        double pntsOriginY = coords3dC.get(0).getY();
        double pntsOriginZ = coords3dC.get(0).getZ();
        
        // RGB bytes follow directly after the 12 * n position bytes; the same value is written in
        // the JSON and used for the color writes.
        int rgbByteOffset = 12 * coords3dC.size();
        
        String json = "{";
        
        json += "'POINTS_LENGTH' : " + coords3dC.size() + ",";
        json += "'RTC_CENTER' : [" + pntsOriginX + ", " + pntsOriginY + ", " + pntsOriginZ + "],";
        json += "'POSITION' : {'byteOffset' : 0}";
        
        
        if(useColor) {
            
            json += ",'RGB' : {'byteOffset' : " + rgbByteOffset  + "}";
            
        }
        
        
        json += "}";
        
        //replace quotes
        json = Strings.replace(json, "'", "\"");
        
        //add padding
        int jsonLen = Strings.getLength(json);
        
        // The feature JSON is padded so that the 28-byte header plus the JSON ends on a multiple
        // of 8. Example: 45 characters become 52, with seven trailing spaces.
        while(((28 + jsonLen) % 8) != 0) {
            
            jsonLen++;
            
        }
        
        byte[] baJson = new byte[jsonLen];
        
        int jLen = Strings.getLength(json);
        // One byte per character. The text is ASCII here, holding only fixed keys and numbers.
        for(int i = 0;i < jLen;i++) {
            
            Numbers.setArrayByteAsInt(baJson, i, Strings.charCodeAt(json, i));        
            
        }
        
        for(int i = jLen; i < jsonLen;i++) {
            
            Numbers.setArrayByteAsInt(baJson, i, (byte)' ');        
            
        }
        
        
        //------------------------------
        // Bin chunk
        //------------------------------
              
        int binLen = 12 * coords3dC.size();
        if(useColor) {
            
            binLen += 3 * coords3dC.size();
            
        }
        
        // The binary part is also padded to 8. Example: 3 colored points take 36 + 9 = 45 bytes,
        // padded to 48.
        while((binLen % 8) != 0) {
            
            binLen++;
            
        }
        
        byte[] baBin = new byte[binLen];
        
        for(int i = 0;i < coords3dC.size();i++) {
            
            float x = (float) (coords3dC.get(i).getX() - pntsOriginX);
            float y = (float) (coords3dC.get(i).getY() - pntsOriginY);
            float z = (float) (coords3dC.get(i).getZ() - pntsOriginZ);
            
            EndianWriter.LITTLE.writeBufferFloat(baBin, (3*i) << 2, x);
            EndianWriter.LITTLE.writeBufferFloat(baBin, ((3*i)+1) << 2, y);
            EndianWriter.LITTLE.writeBufferFloat(baBin, ((3*i)+2) << 2, z);
            
            
        }
        
        if(useColor) {
        
            for(int i = 0;i < coords3dC.size();i++) {
            
                // The colour is read as 0xRRGGBB packed into C, so each channel is one byte.
                int rgb = Numbers.doubleToInt(coords3dC.get(i).getC());
                
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = rgb & 0xff;
                
                EndianWriter.LITTLE.writeBufferByte(baBin, rgbByteOffset + (3*i), r);
                EndianWriter.LITTLE.writeBufferByte(baBin, rgbByteOffset + ((3*i)+1), g);
                EndianWriter.LITTLE.writeBufferByte(baBin, rgbByteOffset + ((3*i)+2), b);
                
            }
        
        }
        
        
        //------------------------------
        // Full buffer
        //------------------------------
        
        
        byte[] baRet = new byte[28 + baJson.length + baBin.length];
        
        //magic "pnts"
        EndianWriter.LITTLE.writeBufferInt(baRet, 0 , 1937010288);
        //version
        EndianWriter.LITTLE.writeBufferInt(baRet, 4 , 1);
        //length
        EndianWriter.LITTLE.writeBufferInt(baRet, 8 , baRet.length);
        //feature json length
        EndianWriter.LITTLE.writeBufferInt(baRet, 12 , baJson.length);
        //feature binary length
        EndianWriter.LITTLE.writeBufferInt(baRet, 16 , baBin.length);
        //batch json length
        EndianWriter.LITTLE.writeBufferInt(baRet, 20 , 0);
        //batch binary length
        EndianWriter.LITTLE.writeBufferInt(baRet, 24 , 0);
        
        //array copy
        Numbers.byteArrayCopy(baJson, 0, baRet, 28, baJson.length);
        // The header declares no batch table, so the file ends after the feature binary.
        Numbers.byteArrayCopy(baBin, 0, baRet, 28 + baJson.length, baBin.length);
        
        return baRet;
        
    }
    
    /**
     * Save PNTS model.
     * @param filePath
     * @param coordinates
     * @param metadata true to write RGB colors
     * @throws Exception 
     */
    public static void writeFile(final String filePath,
                                 final ArrayList<ColCoord3d> coordinates,
                                 final boolean metadata) throws Exception {
        
        // The metadata flag only switches RGB output.
        FileSystem.writeFile(filePath, writeBuffer(coordinates,metadata));
        
    }
    
}
