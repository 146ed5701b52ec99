// Stand-in for RecyclerRefreshLayout's IRefreshStatus (com.dinuscxj:recyclerrefreshlayout), because
// that library is not served here: the callbacks a refresh view gets from the refresh layout.
package com.dinuscxj.refresh

interface IRefreshStatus {
    fun reset()
    fun refreshing()
    fun refreshComplete() {}
    fun pullToRefresh()
    fun releaseToRefresh()
    fun pullProgress(pullDistance: Float, pullProgress: Float)
}
