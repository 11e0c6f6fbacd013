package com.mirator.userapi.common;

import com.mirator.userapi.AbstractInOutMsgStruct;

import java.nio.ByteBuffer;

/**
 * This class represents the NameItem
 */
public class NameItem extends AbstractInOutMsgStruct {

  /**
   * @brief Defines NameItem data types.
   */
  public enum NameType {
    /**
     * The name type goes on the wire as its ordinal, so the reserved entries hold positions.
     * Inserting or reordering constants changes the number every later constant is sent as.
     */
    NT_RESERVED1,
    NT_NATIVE_NAME,
    NT_EXONYM,
    NT_ZIP,
    NT_STREET_NUMBER,
    NT_SYNONYM,
    NT_EXIT_NAME,
    NT_JUNCTION_NAME,
    NT_ISO_CODE,
    NT_H_NO_PREFIX,
    NT_H_NO_OFFSET,
    NT_POI_TEXT,
    NT_RESERVED6,
    NT_RESERVED7,
    NT_RESERVED8,
    NT_RESERVED9
  };
  
  /**
   * @brief Name subtypes for POI texts.
   */
  public enum NameSubTypePoiText {
    /**
     * NST_PT_9 to NST_PT_15 fill the enum out to 16 entries, so each ordinal keeps its place.
     */
    NST_PT_ZIP_CODE,
    NST_PT_CITY_NAME,
    NST_PT_STREET_NAME,
    NST_PT_HOUSE_NUMBER,
    NST_PT_PHONE_NUMBER,
    NST_PT_EMAIL,
    NST_PT_URL,
    NST_PT_DESCRIPTION,
    NST_PT_OPENING_HOURS,
    NST_PT_9,
    NST_PT_10,
    NST_PT_11,
    NST_PT_12,
    NST_PT_13,
    NST_PT_14,
    NST_PT_15
  };

  /**
   * @brief Name subtypes for real names.
   */
  public enum NameSubTypeRealName {
    NST_RN_GIVEN_LANGUAGE,
    NST_RN_TRANSCRIPTION,
    NST_RN_TRANSLITERATION
  };

  /**
   * @brief Name subtypes for street numbers.
   */
  public enum NameSubTypeStreetNumber {
    NST_SN_RESERVED,
    NST_SN_EUROPE,
    NST_SN_NATIONAL_HIGHWAY,
    NST_SN_FEDERAL_ROAD,
    NST_SN_COUNTRY_ROAD,
    NST_SN_COUNTY_ROAD
  };

  /**
   * Holds the NameType
   */
  private NameType mNameType;

  /**
   * Holds the NameSubType
   */
  private int mSubType;

  /**
   * Holds the language
   */
  private String mLanguage;

  /**
   * Holds the name string
   */
  private String mNameString;

  /**
   * Constructs a NameItem from the provided buffer.
   */
  public NameItem(ByteBuffer a_buffer) {
    super(a_buffer);
  }

  /**
   * Constructs a NameItem from the provided NameType, subtype, language and string
   */
  public NameItem(NameType a_nameType,
                  int a_subType,
                  String a_language,
                  String a_nameString) {

    mNameType = a_nameType;
    mSubType = a_subType;
    mLanguage = a_language;
    mNameString = a_nameString;
  }

  @Override
  public void serialize(ByteBuffer a_buffer) {

    // mNameType must be set before serializing, because ordinal() on null throws
    // NullPointerException.
    a_buffer.putInt(mNameType.ordinal());
    a_buffer.putInt(mSubType);
    SDKString.serializeString(mLanguage, a_buffer);
    SDKString.serializeString(mNameString, a_buffer);
  }

  @Override
  public int getSerializedSize() {
    // Eight bytes cover the name type and subtype ints, and the two strings add their own sizes.
    return 8 +
            SDKString.getSerializedSize(mLanguage) +
            SDKString.getSerializedSize(mNameString);
  }

  @Override
  protected void deserialize(ByteBuffer a_buffer) {

    // A value outside 0-15 makes values() indexing throw ArrayIndexOutOfBoundsException.
    mNameType = NameType.values()[a_buffer.getInt()];
    mSubType = a_buffer.getInt();
    mLanguage = SDKString.deserializeString(a_buffer);
    mNameString = SDKString.deserializeString(a_buffer);
  }

  // Getters and Setters

  public NameType getNameType() {
    return mNameType;
  }

  public void setNameType(NameType a_nameType) {
    mNameType = a_nameType;
  }

  public int getSubType() {
    return mSubType;
  }

  public void setSubType(int subType) {
    mSubType = subType;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public void setLanguage(String language) {
    mLanguage = language;
  }

  public String getNameString() {
    return mNameString;
  }

  public void setNameString(String nameString) {
    mNameString = nameString;
  }
}
