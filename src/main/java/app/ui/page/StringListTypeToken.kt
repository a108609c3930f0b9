package app.ui.page

import com.google.gson.reflect.TypeToken

/**
 * Gson类型令牌
 */
class StringListTypeToken : TypeToken<List<String>>()
