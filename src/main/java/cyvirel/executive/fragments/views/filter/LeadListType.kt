/*
 * Gives Gson the full List<LeadModel> type, which erasure would otherwise lose.
 */
package cyvirel.executive.fragments.views.filter

import com.google.gson.reflect.TypeToken

import cyvirel.executive.models.lead.LeadModel

class LeadListType : TypeToken<List<LeadModel>>() {
}
