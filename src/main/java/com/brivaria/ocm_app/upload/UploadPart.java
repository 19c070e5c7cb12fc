package com.brivaria.ocm_app.upload;

public final class UploadPart {

  public String fieldName;
  public String contentType;
  public String fileName;
  public byte[] bytes;


  /**
   * Keeps the caller's array itself; later writes to it show through.
   */
  public UploadPart(String fieldName, String fileName, String contentType, byte[] bytes) {
    this.fieldName = fieldName;
    this.fileName = fileName;
    this.contentType = contentType;
    this.bytes = bytes;
  }


}
