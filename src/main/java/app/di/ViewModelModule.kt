/*
 * Only declares entries: no view model is built when the module loads, and each definition runs
 * when a screen asks for its view model, resolving that model's own dependencies then. Those
 * dependencies must be declared in a module loaded alongside this one, or the request fails.
 */
package app.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The screens' view models, each built by its definition object, so `by viewModel()` and
 * `sharedViewModel()` find them. A view model lives as long as its activity or fragment.
 */
val viewModelModule = module {
    // The order of entries does not decide which one a screen gets; Koin matches by the type each
    // definition returns.
    viewModel(definition = SplashViewModelDefinition.instance)
    viewModel(definition = OnboardingViewModelDefinition.instance)
    viewModel(definition = ConsentsFactory)
    viewModel(definition = LoginFactory)
    viewModel(definition = MainFactory)
    viewModel(definition = TimelineViewModelFactory)
    viewModel(definition = TimelineDefinition.instance)
    viewModel(definition = TimelineViewModelDefinition.instance)
    viewModel(definition = TimelineDetailFactory)
    viewModel(definition = FavoritesDefinition.instance)
    viewModel(definition = CommentsViewModelDefinition.instance)
    viewModel(definition = CommentsDefinition.instance)
    viewModel(definition = PlayerFactory)
    viewModel(definition = RatingViewModelFactory)
    viewModel(definition = SpotifyViewModelDefinition.instance)
    viewModel(definition = MessageViewModelDefinition.instance)
    viewModel(definition = MessageFactory)
    viewModel(definition = MyQViewModelDefinition.instance)
    viewModel(definition = MyQProfileDefinition.instance)
    viewModel(definition = MyQRatingDefinition.instance)
    viewModel(definition = MyQFavoritesDefinition.instance)
    viewModel(definition = ImageViewModelDefinition.instance)
    viewModel(definition = VideoPlayerFactory)
    viewModel(definition = VideoViewFactory)
}
