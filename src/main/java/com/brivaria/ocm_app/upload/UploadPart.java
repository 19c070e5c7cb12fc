/*
 * Carries one upload item as public mutable fields. The constructor takes id, name, url and bytes,
 * in that order.
 */
package com.brivaria.ocm_app.upload;

public final class UploadPart {

  public String id;
  public String url;
  public String name;
  public byte[] bytes;


  public UploadPart(String id, String name, String url, byte[] bytes) {
    this.id = id;
    this.name = name;
    this.url = url;
    this.bytes = bytes;
  }


}
