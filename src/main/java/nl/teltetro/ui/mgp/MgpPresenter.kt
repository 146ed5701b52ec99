/*
 * Contract for the presenter behind the MGP vote: song selection, voting, start, refresh, stop and
 * clear calls, and a LiveData of MgpData wrapped in Resource.
 */
package nl.teltetro.ui.mgp

import androidx.lifecycle.LiveData
import app.di.Resource
import nl.teltetro.data.mgp.MgpData

interface MgpPresenter {
    fun onSongSelected(songId: String)

    fun vote(trackId: Long)

    fun start()

    fun refresh()

    fun stop()

    fun onCleared()

    fun getMgpLiveData(): LiveData<Resource<MgpData>>
}
