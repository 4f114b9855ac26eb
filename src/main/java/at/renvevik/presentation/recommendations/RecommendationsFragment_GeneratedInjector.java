/*
 * Declares the single entry point Hilt uses to inject a RecommendationsFragment.
 */
package at.renvevik.presentation.recommendations;

public interface RecommendationsFragment_GeneratedInjector {
  void injectRecommendationsFragment(RecommendationsFragment recommendationsFragment);
}
