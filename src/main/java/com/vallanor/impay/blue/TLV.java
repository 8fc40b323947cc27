/*
 * Plain holder for one tag-length-value entry, optionally holding nested child entries.
 */
package com.vallanor.impay.blue;

import java.util.List;

public  class  TLV
{
    public  String  tag;
    public  String  length;
    public String value;
    public List<TLV>tlvList;
    public boolean isNested;

}
