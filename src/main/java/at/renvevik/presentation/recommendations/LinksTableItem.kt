/*
 * One link row, where category picks the icon and name is shown underlined.
 */
package at.renvevik.presentation.recommendations

import at.renvevik.domain.entity.RecommendationCategory

class LinksTableItem(val id : Long, val name: String,val category: RecommendationCategory ,val url : String,val description: String)
