/*
 * A Volley GET string request for chapter data that also keeps the view model that issued it. The
 * listeners receive the response body or the error.
 */
package com.jwplayer.ui.media.chapters;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

final class ChapterRequest extends StringRequest {
    public final ChapterViewModel viewModel;

    public ChapterRequest(ChapterViewModel viewModel, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        this.viewModel = viewModel;
    }
}
