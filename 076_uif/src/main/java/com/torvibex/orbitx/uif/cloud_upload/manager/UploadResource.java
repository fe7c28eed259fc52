/*
 * Holds a resource's default content type, upload file and user name, all set at construction. It
 * also keeps a growing list of ids under which the resource was already uploaded. Ids are stored
 * as strings and compared as decimal text.
 */
package com.torvibex.orbitx.uif.cloud_upload.manager;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class UploadResource {

    private String defaultContentType;
    private String uploadFile;
    private String uploadUsername;
    private ArrayList<String> uploadedIds;

    ///////////////////
    //Constructor
    ///////////////////

    public UploadResource(String defaultContentType, String uploadFile, String uploadUsername){
        this.defaultContentType = defaultContentType;
        this.uploadFile = uploadFile;
        this.uploadUsername = uploadUsername;
        this.uploadedIds = new ArrayList<>();
    }

    //////////////////
    //Get UploadResource info
    //////////////////

    public final String getDefaultContentType(){
        return defaultContentType;
    }

    public final String getUploadFile(){
        return uploadFile;
    }

    public final String getUploadUsername(){
        return uploadUsername;
    }

    ////////////////////
    //Manage UploadResource IDs
    ////////////////////

    public final void addUploadId(String id){
        this.uploadedIds.add(id);
    }

    public final int sizeAlreadyUploadedIDs(){
        return uploadedIds.size();
    }

    /**
     * Compares each stored id with the decimal form of the given number, so 42L matches "42" but
     * not "042". A null argument throws at longValue.
     */
    public final boolean alreadyUploaded(Long id){

        for(int i = 0; i < uploadedIds.size(); i++){
            String currId = uploadedIds.get(i);
            if(currId.equals(""+id.longValue())){
                return true;
            }
        }
        return false;
    }

    /////////////////////
    //Print
    /////////////////////

    public final void print(){
        Message.print("UploadResource", defaultContentType+" : "+uploadFile+" can be uploaded (ID's : "+uploadedIds.size()+")");
    }

}
