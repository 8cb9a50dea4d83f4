package com.obladex.App;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for lists that load more rows near their end; subclasses do the loading.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
}
