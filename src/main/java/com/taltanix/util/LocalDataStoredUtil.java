/*
 * Builds in-memory lists of BeanItemChoice entries that pair a label from string resources with a
 * tag value, and maps stored values back to labels. Sort tags have the form direction##field.
 * getSortLabel accepts exactly the twelve tags that buildSortChoices assigns and returns the same
 * resource strings, so the two must be edited together. The seller-type and road-permission lists
 * put an entry tagged with the Integer -1 first, followed by entries tagged with Strings or
 * Booleans.
 */
package com.taltanix.util;

import android.content.Context;

import com.taltanix.models.BeanItemChoice;
import com.garvolix.taltanix.R;

import java.util.ArrayList;

/**
 * Small static util class to build the filter UI choices, and other related data
 * all locally (in app) stored
 */
public class LocalDataStoredUtil
{

  /**
   * Returns twelve choices, for example one tagged "desc##price" and labelled with srt_price_desc.
   * The list is a raw ArrayList, so callers cast each element to BeanItemChoice.
   */
  public static ArrayList buildSortChoices (Context c)
  {
    ArrayList temp = new ArrayList();
    BeanItemChoice sortByDateDesc = new BeanItemChoice();
    sortByDateDesc.value = c.getResources().getString(R.string.srt_date_desc);
    sortByDateDesc.tag = "desc##dateCreated";

    BeanItemChoice sortByDateAsc = new BeanItemChoice();
    sortByDateAsc.value = c.getResources().getString(R.string.srt_date_asc);
    sortByDateAsc.tag = "asc##dateCreated";

    BeanItemChoice sortByLastModifiedDesc = new BeanItemChoice();
    sortByLastModifiedDesc.value = c.getResources().getString(R.string.srt_modified_desc);
    sortByLastModifiedDesc.tag = "desc##lastModified";

    BeanItemChoice sortbyPriceAsc = new BeanItemChoice();
    sortbyPriceAsc.value = c.getResources().getString(R.string.srt_price_asc);
    sortbyPriceAsc.tag = "asc##price";

    BeanItemChoice sortbyPriceDesc = new BeanItemChoice();
    sortbyPriceDesc.value = c.getResources().getString(R.string.srt_price_desc);
    sortbyPriceDesc.tag = "desc##price";

    BeanItemChoice sortByClosest = new BeanItemChoice();
    sortByClosest.value = c.getResources().getString(R.string.srt_closest_asc);
    sortByClosest.tag = "asc##closest";

    BeanItemChoice sortByYDesc = new BeanItemChoice();
    sortByYDesc.value = c.getResources().getString(R.string.srt_year_desc);
    sortByYDesc.tag = "desc##year";

    BeanItemChoice sortByYAsc = new BeanItemChoice();
    sortByYAsc.value = c.getResources().getString(R.string.srt_year_asc);
    sortByYAsc.tag = "asc##year";

    BeanItemChoice sortByMAsc = new BeanItemChoice();
    sortByMAsc.value = c.getResources().getString(R.string.srt_mileage_asc);
    sortByMAsc.tag = "asc##mileage";

    BeanItemChoice sortByMDesc = new BeanItemChoice();
    sortByMDesc.value = c.getResources().getString(R.string.srt_mileage_desc);
    sortByMDesc.tag = "desc##mileage";

    BeanItemChoice sortByNameAsc = new BeanItemChoice();
    sortByNameAsc.value = c.getResources().getString(R.string.srt_mkmdl_asc);
    sortByNameAsc.tag = "asc##makemodel";

    BeanItemChoice sortByNameDesc = new BeanItemChoice();
    sortByNameDesc.value = c.getResources().getString(R.string.srt_mkmdl_desc);
    sortByNameDesc.tag = "desc##makemodel";

    // The order of these add calls, not the order of the declarations above, fixes the list order.
    // Append to getSortLabel as well when adding a choice here.
    temp.add(sortByDateDesc);
    temp.add(sortByDateAsc);
    temp.add(sortByLastModifiedDesc);
    temp.add(sortbyPriceAsc);
    temp.add(sortbyPriceDesc);
    temp.add(sortByClosest);

    temp.add(sortByYDesc);
    temp.add(sortByYAsc);

    temp.add(sortByMAsc);
    temp.add(sortByMDesc);

    temp.add(sortByNameAsc);
    temp.add(sortByNameDesc);

    return temp;
  }

  /**
   * Tags mix types: -1 is boxed to an Integer for the first entry while the other three are
   * Strings, so code reading tag must check its type before casting.
   */
  public static ArrayList buildSellerTypeChoices (Context c)
  {
    ArrayList temp = new ArrayList();

    BeanItemChoice anyType = new BeanItemChoice();
    anyType.value = c.getResources().getString(R.string.kaikki);
    anyType.tag = -1;

    BeanItemChoice dealer = new BeanItemChoice();
    dealer.value = c.getResources().getString(R.string.veneliike);
    dealer.tag = "dealer";

    BeanItemChoice ykit = new BeanItemChoice();
    ykit.value = c.getResources().getString(R.string.ykityinenmyyjä);
    ykit.tag = "seller";

    BeanItemChoice verified = new BeanItemChoice();
    // This label is a fixed literal rather than a string resource.
    verified.value = "Yksityinen, varmennettu ilmoitus";
    verified.tag = "isVerified";

    temp.add(anyType);
    temp.add(dealer);
    temp.add(ykit);
    temp.add(verified);

    return temp;
  }

  /**
   * Returns three choices: the first is tagged -1, and the other two carry Boolean true and false
   * as their tags.
   */
  public static ArrayList buildRoadPermissionChoices (Context c)
  {
    ArrayList temp = new ArrayList();

    BeanItemChoice anyType = new BeanItemChoice();
    anyType.value = c.getResources().getString(R.string.kaikki);
    anyType.tag = -1;

    BeanItemChoice withPerm = new BeanItemChoice();
    withPerm.value = c.getResources().getString(R.string.roadPermYes);
    withPerm.tag = true;

    BeanItemChoice noPerm = new BeanItemChoice();
    noPerm.value = c.getResources().getString(R.string.roadPermNo);
    noPerm.tag = false;

    temp.add(anyType);
    temp.add(withPerm);
    temp.add(noPerm);

    return temp;
  }

  /**
   * Only 28, 14, 7, 3 and 1 have labels. For example, val 7 returns pstingModificationDate3, while
   * any other value, including 0 or a negative number, returns an empty string.
   */
  public static String getModificationDateLabel (Context c, int val)
  {
    String s = "";
    switch (val)
    {
      case 28: s = c.getResources().getString(R.string.pstingModificationDate1);break;
      case 14: s = c.getResources().getString(R.string.pstingModificationDate2);break;
      case 7: s = c.getResources().getString(R.string.pstingModificationDate3);break;
      case 3: s = c.getResources().getString(R.string.pstingModificationDate4);break;
      case 1: s = c.getResources().getString(R.string.pstingModificationDate5);break;
      default:break;
    }
    return s;
  }

  /**
   * Works in the reverse direction from buildSortChoices: a known tag returns its label, and an
   * unknown tag returns an empty string. A null argument throws NullPointerException, because a
   * switch on a String dereferences it.
   */
  public static String getSortLabel (Context c, String selectedSortingFilter)
  {
    String s = "";
    switch (selectedSortingFilter)
    {
      case "desc##dateCreated": s = c.getResources().getString(R.string.srt_date_desc);break;
      case "asc##dateCreated": s = c.getResources().getString(R.string.srt_date_asc);break;
      case "desc##lastModified": s = c.getResources().getString(R.string.srt_modified_desc);break;
      case "asc##price": s = c.getResources().getString(R.string.srt_price_asc);break;
      case "desc##price": s = c.getResources().getString(R.string.srt_price_desc);break;
      case "asc##closest": s = c.getResources().getString(R.string.srt_closest_asc);break;
      case "desc##year": s = c.getResources().getString(R.string.srt_year_desc);break;
      case "asc##year": s = c.getResources().getString(R.string.srt_year_asc);break;
      case "asc##mileage": s = c.getResources().getString(R.string.srt_mileage_asc);break;
      case "desc##mileage": s = c.getResources().getString(R.string.srt_mileage_desc);break;
      case "asc##makemodel": s = c.getResources().getString(R.string.srt_mkmdl_asc);break;
      case "desc##makemodel": s = c.getResources().getString(R.string.srt_mkmdl_desc);break;
      default:break;
    }
    return s;
  }

}
