/*
 * Loads plan features from local storage and passes them to the view, optionally starting a web
 * sync through the base sync presenter. The sync reports back as an EmptyListState event. When
 * that event is finished, the features are reloaded from storage with the web flag off, so a
 * completed sync never starts another. The storage read runs on the IO scope, and view calls run
 * on the main scope.
 */
package app.plan.comparison

import app.command.plan.GetAllPlanFeaturesCommand
import app.player.state.EmptyListState
import app.plans.storage.PlanFeatureTable
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyText
import com.branera.core.model.plans.PlanFeature
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlanFeaturesPresenter constructor(provider: SyncServiceProvider,
                                        view: PlanFeaturesView?,
                                        coroutineContextProvider: CoroutineContextProvider,
                                        private val getAllPlanFeaturesCommand: GetAllPlanFeaturesCommand,
                                        private val planFeatureDao: PlanFeatureTable) : BaseSyncPresenter<PlanFeaturesPresenter.PlanFeaturesView>(provider, view, coroutineContextProvider) {

    interface PlanFeaturesView {
        fun showPlanFeatures(features: List<PlanFeature>)
        fun showError(message: Key)
    }

    /**
     * Returns a Deferred, so callers await the storage read without blocking the main thread.
     */
    fun fetchPlanFeatures() = coroutineContextProvider.ioScope().async { planFeatureDao.allFeatures }

    /**
     * Cached features are shown first when present. With loadFromWeb false, an empty result shows
     * the error instead of starting a sync.
     */
    fun loadPlanFeatures(loadFromWeb: Boolean) {
        coroutineContextProvider.mainScope().launch {
            val features = fetchPlanFeatures().await()
            if (features.isNotEmpty()) {
                view?.showPlanFeatures(features)
            }
            if(loadFromWeb){
                // Whether the cache was empty travels in the event, so onEvent can decide whether
                // an unfinished sync needs an error.
                postLoadEvent(features.isEmpty())
            }else if (features.isEmpty()) {
                view?.showError(KeyText("Failed to load plan features"))
            }
        }
    }
    fun postLoadEvent(empty :Boolean){
        startSyncAlternate(EmptyListState(emptyList = empty), listOf(getAllPlanFeaturesCommand))
    }

    /**
     * Runs on a background thread, so the error is launched on the main scope. A finished event
     * reloads from storage only.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EmptyListState) {
        if(event.isFinished){
            loadPlanFeatures(false)
        }else if (event.emptyList){
            coroutineContextProvider.mainScope().launch {
                view?.showError(KeyText("Failed to load plan features"))
            }
        }
    }
}
