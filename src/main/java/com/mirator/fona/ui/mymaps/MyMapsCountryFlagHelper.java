package com.mirator.fona.ui.mymaps;

import android.annotation.SuppressLint;

import java.util.Locale;

import de.unitednavigation.fona.R;

/**
 * Suppresses the lint default-locale warning for the toUpperCase() call below.
 */
@SuppressLint("DefaultLocale")
public class MyMapsCountryFlagHelper
{
  /**
   * Gets the resource id associated with the flag of the specified country code.
   * 
   * @param countryCode
   * @return the resource id associated with the flag of the specified country code; or the resource id of the
   *         "not available" flag if the country code is unknown.
   */
  public static int getResourceIDForCountryCode(String countryCode)
    {
      // Fallback for any code that no case matches, including the empty string and unlisted codes.
      int drawableID = R.drawable.flag_not_available;
      
      // Uppercasing makes the lookup case-insensitive, so "de", "De" and "DE" all match the same
      // case. It uses the root locale, independent of the device locale. countryCode must not be null,
      // or this line throws NullPointerException.
      String switchBy = countryCode.toUpperCase(Locale.ROOT);
      
      switch (switchBy)
      {
        case "PO1":  //countryCode for Posseidon
          drawableID = R.drawable.flag_poseidon;
          break;
        // Both a two-letter and a three-letter form map to one drawable. Each entry below follows
        // this pattern, so a new country needs both labels to be found in either form.
        case "EU":
        case "EUR":
          drawableID = R.drawable.flag_eu;
          break;
        // "BNL" has its own drawable, separate from the flags returned for "BE", "NL" and "LU".
        case "BNL":
          drawableID = R.drawable.flag_bnl;
          break;
        // This label is not a country code. It selects the generic initial flag.
        case "REGION":
          drawableID = R.drawable.flag_initial;
          break;
        case "AL":
        case "ALB":
          drawableID = R.drawable.flag_alb;
          break;
        case "AD":
        case "AND":
          drawableID = R.drawable.flag_and;
          break;
          // Austria
        case "AT":
        case "AUT":
          drawableID = R.drawable.flag_aut;
          break;
          // Belgium
        case "BE":
        case "BEL":
          drawableID = R.drawable.flag_bel;
          break;
          // Bulgaria
        case "BG":
        case "BGR":
          drawableID = R.drawable.flag_bgr;
          break;
          // Bosnia_and_Herzegovina
        case "BA":
        case "BIH":
          drawableID = R.drawable.flag_bih;
          break;
          // Switzerland
        case "CH":
        case "CHE":
          drawableID = R.drawable.flag_che;
          break;
          // Czech_Republic
        case "CZ":
        case "CZE":
          drawableID = R.drawable.flag_cze;
          break;
          // Cyprus
        case "CY":
        case "CYP":
          drawableID = R.drawable.flag_cyp;
          break;
          // Germany
        case "DE":
        case "DEU":
          drawableID = R.drawable.flag_deu;
          break;
          // Denmark
        case "DK":
        case "DNK":
          drawableID = R.drawable.flag_dnk;
          break;
          // Spain
        case "ES":
        case "ESP":
          drawableID = R.drawable.flag_esp;
          break;
          // Estonia
        case "EE":
        case "EST":
          drawableID = R.drawable.flag_est;
          break;
          // Finland
        case "FI":
        case "FIN":
          drawableID = R.drawable.flag_fin;
          break;
          // France
        case "FR":
        case "FRA":
          drawableID = R.drawable.flag_fra;
          break;
          // Faroe_Islands
        case "FO":
        case "FRO":
          drawableID = R.drawable.flag_fro;
          break;
          // United_Kingdom
        case "GB":
        case "GBR":
          drawableID = R.drawable.flag_gbr;
          break;
          // Guernsey
        case "GG":
        case "GGY":
          drawableID = R.drawable.flag_ggy;
          break;
          // Gibraltar
        case "GI":
        case "GIB":
          drawableID = R.drawable.flag_gib;
          break;
          // Greece
        case "GR":
        case "GRC":
          drawableID = R.drawable.flag_grc;
          break;
          // Greenland
        case "GL":
        case "GRL":
          drawableID = R.drawable.flag_grl;
          break;
          // Hong_Kong
        case "HK":
        case "HKG":
          drawableID = R.drawable.flag_hkg;
          break;
          // Croatia
        case "HR":
        case "HRV":
          drawableID = R.drawable.flag_hrv;
          break;
          // Hungary
        case "HU":
        case "HUN":
          drawableID = R.drawable.flag_hun;
          break;
          // Isle_of_Man
        case "IM":
        case "IMN":
          drawableID = R.drawable.flag_imn;
          break;
          // Ireland
        case "IE":
        case "IRL":
          drawableID = R.drawable.flag_irl;
          break;
          // Iceland
        case "IS":
        case "ISL":
          drawableID = R.drawable.flag_isl;
          break;
          // Italy
        case "IT":
        case "ITA":
          drawableID = R.drawable.flag_ita;
          break;
          // Jersey
        case "JE":
        case "JEY":
          drawableID = R.drawable.flag_jey;
          break;
          // Kazakhstan
        case "KZ":
        case "KAZ":
          drawableID = R.drawable.flag_kaz;
          break;
          // Liechtenstein
        case "LI":
        case "LIE":
          drawableID = R.drawable.flag_lie;
          break;
          // Lithuania
        case "LT":
        case "LTU":
          drawableID = R.drawable.flag_ltu;
          break;
          // Luxembourg
        case "LU":
        case "LUX":
          drawableID = R.drawable.flag_lux;
          break;
          // Latvia
        case "LV":
        case "LVA":
          drawableID = R.drawable.flag_lva;
          break;
          // Monaco
        case "MC":
        case "MCO":
          drawableID = R.drawable.flag_mco;
          break;
          // Moldova
        case "MD":
        case "MDA":
          drawableID = R.drawable.flag_mda;
          break;
          // Macedonia
        case "MK":
        case "MKD":
          drawableID = R.drawable.flag_mkd;
          break;
          // Malta
        case "MT":
        case "MLT":
          drawableID = R.drawable.flag_mlt;
          break;
          // Montenegro
        case "ME":
        case "MNE":
          drawableID = R.drawable.flag_mne;
          break;
          // Netherlands
        case "NL":
        case "NLD":
          drawableID = R.drawable.flag_nld;
          break;
          // Norway
        case "NO":
        case "NOR":
          drawableID = R.drawable.flag_nor;
          break;
          // New_Zealand 
        case "NZ":
        case "NZL":
          drawableID = R.drawable.flag_nzl;
          break;
          // Poland
        case "PL":
        case "POL":
          drawableID = R.drawable.flag_pol;
          break;
          // Portugal
        case "PT":
        case "PRT":
          drawableID = R.drawable.flag_prt;
          break;
          // Romania
        case "RO":
        case "ROU":
          drawableID = R.drawable.flag_rou;
          break;
          // Russian_Federation
        case "RU":
        case "RUS":
          drawableID = R.drawable.flag_rus;
          break;
          // San Marino
        case "SM":
        case "SMR":
          drawableID = R.drawable.flag_smr;
          break;
          // Serbia
        case "RS":
        case "SRB":
          drawableID = R.drawable.flag_srb;
          break;
          // Slovakia
        case "SK":
        case "SVK":
          drawableID = R.drawable.flag_svk;
          break;
          // Slovenia
        case "SI":
        case "SVN":
          drawableID = R.drawable.flag_svn;
          break;
          // Sweden
        case "SE":
        case "SWE":
          drawableID = R.drawable.flag_swe;
          break;
          // Turkey
        case "TR":
        case "TUR":
          drawableID = R.drawable.flag_tur;
          break;
          // Taiwan
        case "TW":
        case "TWN":
          drawableID = R.drawable.flag_twn;
          break;
          // Ukraine
        case "UA":
        case "UKR":
          drawableID = R.drawable.flag_ukr;
          break;
          // Holy See (initials of the Vatican officilal name)
        case "VA":
        case "VAT":
          drawableID = R.drawable.flag_vat;
          break;
          // Kosovo
        case "XK":
        // "XK" and "XKX" are handled the same way as any other pair.
        case "XKX":
          drawableID = R.drawable.flag_xkx;
          break;
          // South_Africa
        case "ZA":
        case "ZAF":
          drawableID = R.drawable.flag_zaf;
          break;
      }// end switch

      return drawableID;
    }

}
