/*
 * Static helpers that scan the text of a SourceRange char by char to find or cut at delimiters
 * lying at nesting depth zero. The scans share rules: a char right after a backslash is skipped, a
 * char from the escape set toggles a section in which nothing counts, and open and close chars
 * raise and lower the depth. Parts come back as sub-ranges made with range.substring, so they stay
 * tied to the input range. splitBodies instead pulls out bracketed bodies and ignores escape
 * chars.
 */
package com.torvibex.script.source;

import java.util.ArrayList;

public final class Sources {
    
    
    // Index of the first char of startChars at depth zero outside escaped sections, or -1
    public static int getNextIndex(String content,int offset,String startChars, String openChars,String closeChars,String escapeChars){
        
        boolean inEscape = false;
        int depth = 0;
        for(int i = offset;i<content.length();i++){
            char c = content.charAt(i);
            // The char after a backslash is ignored, so "\;" never matches; when i equals offset,
            // the char before offset is also checked.
            if(i>0 && content.charAt(i-1)=='\\') continue;
            if(escapeChars.length()>0 && escapeChars.indexOf(c)>=0) inEscape = !inEscape;
            else if(!inEscape){
                // Start chars are tested before open chars, so a char in both sets is returned at
                // depth zero. Example: "f(a;b);c" with start ";", open "(" and close ")" returns
                // 6, because the ';' at 3 is at depth 1.
                if(startChars.indexOf(c)>=0 && depth==0) return i;
                else if(openChars.indexOf(c)>=0) depth++;
                else if(closeChars.indexOf(c)>=0) depth--;
            }
        }
        return -1;
        
    }
    
    
    /**
     * Same scan as split, but null token strings are not replaced by empty ones, and null is
     * returned when open and close chars don't balance.
     */
    public static ArrayList<SourceRange> splitParts(SourceRange range, String sepChars, String openChars,String closeChars,String escapeChars){
        
        String content = range.asString();
        
        ArrayList<SourceRange> list = new ArrayList<SourceRange>();
        
        boolean inEscape = false;
        int depth = 0;
        int offset = 0;
        for(int i = 0;i<content.length();i++){
            char c = content.charAt(i);
            if(i>0 && content.charAt(i-1)=='\\') continue;
            if(escapeChars.length()>0 && escapeChars.indexOf(c)>=0) inEscape = !inEscape;
            else if(!inEscape){
                if(sepChars.indexOf(c)>=0 && depth==0){
                    list.add(range.substring(offset,i));
                    offset = i+1;
                }
                else if(openChars.indexOf(c)>=0) depth++;
                else if(closeChars.indexOf(c)>=0) depth--;
            }
        }
        // Skipped when the text ends in a separator, so "a,b," yields only "a" and "b"; an empty
        // range yields an empty list.
        if(offset<content.length()) list.add(range.substring(offset,content.length()));
        // Only depth is checked; an escape section left open still returns the list.
        return depth!=0?null:list;
        
    }
    
    // Result: the text before the first body, each top-level body, then the text after the last body
    public static SourceRange[] splitBodies(SourceRange range,char openChar,char closeChar){
        
        
        String content = range.asString();
        
        ArrayList<SourceRange> list = new ArrayList<SourceRange>();
        
        int depth = 0;
        int offset = 0;
        int firstStart = -1;
        int lastStop = -1;
        for(int i = 0;i<content.length();i++){
            char c = content.charAt(i);
            if(i>0 && content.charAt(i-1)=='\\') continue;
            // A body runs from its depth-zero open char through its matching close char, both
            // included.
            if(c==openChar){ if(depth==0){firstStart=offset=i;} depth++; }
            else if(c==closeChar) {
                depth--;
                if(depth==0) {
                    list.add(range.substring(offset,i+1));
                    lastStop = i+1;
                }
            }
        }
        if(depth!=0) return null;
        // Bodies fill slots 1 onward, framed by the leading and trailing text. Example with '('
        // and ')': "f(a)x" gives "f", "(a)", "x"; "abc" gives "abc" and an empty range.
        SourceRange[] result = new SourceRange[2+list.size()];
        
        for(int i = 0;i<list.size();i++) result[i+1]=list.get(i);
        if(list.size()==0){
            result[0]=range;
            result[result.length-1] = range.substring(0,0);
        }
        else {
            result[0] = range.substring(0,firstStart);
            
            // When the last body ends the text, the trailing slot is an empty range taken at
            // position 0.
            if(lastStop==range.getContentLength()){
                result[result.length-1] = range.substring(0,0);
            }else result[result.length-1] = range.substring(lastStop,range.getContentLength());
        }
        return result;
        
    }
    
    /**
     * Split a SourceRange on the given chars
     * @param range source range to split
     * @param splitTokens tokens on which to split
     * @param openTokens Tokens that open a block, inside a block do not split
     * @param closeTokens Tokens that close a block 
     * @param escapeTokens Tokens that start or end a section in which nothing is split
     * @return the list of split elements
     */
    public static SourceRange[] split(SourceRange range,String splitTokens,String openTokens,String closeTokens,String escapeTokens){
        String content = range.asString();
        // Null token strings act as empty sets, so a null split set returns the whole range as one
        // part.
        if(splitTokens==null) splitTokens = "";
        if(openTokens==null) openTokens = "";
        if(closeTokens==null) closeTokens = "";
        if(escapeTokens==null) escapeTokens = "";
        
        
        ArrayList<SourceRange> list = new ArrayList<SourceRange>();
        
        boolean inEscape = false;
        int depth = 0;
        int offset = 0;
        for(int i = 0;i<content.length();i++){
            char c = content.charAt(i);
            if(i>0 && content.charAt(i-1)=='\\') continue;
            if(escapeTokens.length()>0 && escapeTokens.indexOf(c)>=0) inEscape = !inEscape;
            else if(!inEscape){
                if(splitTokens.indexOf(c)>=0 && depth==0){
                    list.add(range.substring(offset,i));
                    offset = i+1;
                }
                else if(openTokens.indexOf(c)>=0) depth++;
                else if(closeTokens.indexOf(c)>=0) depth--;
            }
        }
        // The last part is always added, even when empty: "a,b," gives "a", "b" and "". Unbalanced
        // depth is not checked here, unlike splitParts.
        list.add(range.substring(offset));
        return list.toArray(new SourceRange[0]);
        
    }
    
    /**
     * Cuts on a whole multi-char token: at each depth-zero position outside escapes it tests
     * whether the rest of the text starts with splitToken, before the open and close tests, so a
     * token starting with an open char splits instead of nesting.
     */
    public static SourceRange[] splitOnToken(SourceRange range,String splitToken, String openTokens,String closeTokens,String escapeTokens){
        String content = range.asString();
        
        if(openTokens==null) openTokens = "";
        if(closeTokens==null) closeTokens = "";
        if(escapeTokens==null) escapeTokens = "";
        
        
        ArrayList<SourceRange> list = new ArrayList<SourceRange>();
        
        boolean inEscape = false;
        int depth = 0;
        int offset = 0;
        for(int i = 0;i<content.length();i++){
            char c = content.charAt(i);
            if(i>0 && content.charAt(i-1)=='\\') continue;
            if(escapeTokens.length()>0 && escapeTokens.indexOf(c)>=0) inEscape = !inEscape;
            else if(!inEscape){
                if(depth==0 && range.substring(i).asString().startsWith(splitToken)){
                    list.add(range.substring(offset,i));
                    offset = i+splitToken.length();
                    // Puts i on the token's last char so the loop's increment resumes just after
                    // it. Example: "a && (b && c) && d" with "&&", "(", ")" gives "a ", " (b && c)
                    // ", " d"; the first match at 2 sets offset 4 and i 3.
                    i = Math.max(i, offset-1);
                }
                else if(openTokens.indexOf(c)>=0) depth++;
                else if(closeTokens.indexOf(c)>=0) depth--;
            }
        }
        // As in split, the rest after the last token is always added, even when empty.
        list.add(range.substring(offset));
        return list.toArray(new SourceRange[0]);
    }
    
  
    
}
