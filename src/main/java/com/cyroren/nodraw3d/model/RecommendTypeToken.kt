/*
 * Supplies Gson the ArrayList<MaterialBean> type that readModels parses recommendations into.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.MaterialBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

internal class RecommendTypeToken : TypeToken<ArrayList<MaterialBean>>() {

}
