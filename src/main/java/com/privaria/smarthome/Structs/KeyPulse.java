/*
 * Plain bean that links a key id and code to a pulse string and a model id, with a getter and a
 * setter for each field.
 */
package com.privaria.smarthome.Structs;

public class KeyPulse {
  
  private int kpId;
  private String kpCode;
  private String kpPulse;
  private int modelId;
 
public int getKpId() {
    return kpId;
}
 
public void setKpId(int kpId) {
    this.kpId = kpId;
}
 
public int getModelId() {
    return modelId;
}
 
public void setModelId(int modelId) {
    this.modelId = modelId;
}
 
public String getKpCode() {
    return kpCode;
}
 
public void setKpCode(String kpCode) {
    this.kpCode = kpCode;
}
 
public String getKpPulse() {
    return kpPulse;
}
 
public void setKpPulse(String kpPulse) {
    this.kpPulse = kpPulse;
}
  
}
