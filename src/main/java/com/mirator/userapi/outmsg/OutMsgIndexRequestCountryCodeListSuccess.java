/*
 * Reads a count followed by that many CountryData entries, each parsed from the buffer in turn,
 * and keeps them in a list that the getter returns directly.
 */
package com.mirator.userapi.outmsg;

import com.mirator.userapi.IOutMsgCreator;
import com.mirator.userapi.OutMsg;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/** This message indicates that a request for the country code list has been successful. For each country,
 there is an entry with info. */
public class OutMsgIndexRequestCountryCodeListSuccess extends OutMsg {
  private final ArrayList<CountryData> mCountryDataList = new ArrayList<>();
  
  public OutMsgIndexRequestCountryCodeListSuccess(final ByteBuffer buf) {
    deserialize(buf);
  }
  
  public void deserialize(final ByteBuffer buf) {
    super.deserialize(buf);
    int countryDataListSize = buf.getInt();
    // Clearing first makes a repeated deserialize replace the entries rather than append; a count
    // of 0 or below leaves the list empty because the loop never runs.
    mCountryDataList.clear();
    mCountryDataList.ensureCapacity(countryDataListSize);
    for (int i = 0; i < countryDataListSize; ++i) {
      mCountryDataList.add(new CountryData(buf));
    }
  }
  
  public int getSerializedSize() {
    int intSize = 4;
    int countryDataListSize = 0;
    for (CountryData countryData : mCountryDataList) {
      countryDataListSize += countryData.getSerializedSize();
    }
    // The size is the base, 4 bytes for the count and the sum of the entries' own sizes, so an
    // empty list adds just 4.
    return super.getSerializedSize() +
      intSize +
      countryDataListSize;
  }

  public ArrayList<CountryData> getCountryDataList() {
    return mCountryDataList;
  }

  public static class Creator implements IOutMsgCreator {
    public OutMsg create(final ByteBuffer buf) {
      return new OutMsgIndexRequestCountryCodeListSuccess(buf);
    }
  }
}
