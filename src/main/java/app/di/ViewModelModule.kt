package app.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * The screens' view models, each built by its definition object, so `by viewModel()` and
 * `sharedViewModel()` find them. A view model lives as long as its activity or fragment.
 */
val viewModelModule = module {
    viewModel(definition = OnboardingViewModelDefinition.instance)
    viewModel(definition = ConsentsFactory)
    viewModel(definition = TimelineDefinition.instance)
    viewModel(definition = TimelineViewModelDefinition.instance)
    viewModel(definition = FavoritesDefinition.instance)
    viewModel(definition = RatingViewModelFactory)
    viewModel(definition = MyQRatingDefinition.instance)
}
