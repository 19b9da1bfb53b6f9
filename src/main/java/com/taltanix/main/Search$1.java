/*
 * Forwards the inbox's conversation-list-loaded callback to the owning Search, which then
 * refreshes its filter count badge.
 */
package com.taltanix.main;

import com.taltanix.main.inbox.OnConversationListLoadedListener;

class Search$1 implements OnConversationListLoadedListener {
   public final Search search;

   public Search$1(Search search) {
      this.search = search;
   }

   @Override
   public final void onConversationListLoaded() {
      this.search.updateFilterCountBadge();
   }
}
