/*
 * Checks RegistrationCodeViewModel's code check as the running app builds it.
 * openRegistrationCodeScreen launches the app, opens the code screen and takes the fragment there;
 * each test calls onRegisterClick on that fragment's view model and reads the Resource posted to
 * getVerifyPinData. A known code gives Resource.Success with the code's account type, while an
 * unknown code and a too-short code give Resource.Error with different ErrorEntity kinds.
 */
package at.renvevik.services;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import at.renvevik.R;
import at.renvevik.domain.Resource;
import at.renvevik.domain.error.entities.ErrorEntity;
import at.renvevik.presentation.registration.RegistrationCodeFragment;
import at.renvevik.presentation.registration.RegistrationCodeViewModel;
import at.renvevik.remote.dto.RegistrationCodeResultDTO;
import at.renvevik.testing.AppHost;
import at.renvevik.utils.RegistrationAccountType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The registration-code check through the view model Hilt gives the app's fragment, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationCodeViewModelTest {

    @Test
    public void codeCheckPostsTheCodesAccountType() throws Exception {
        // Uses the fragment's own view model rather than building one, so it has the dependencies
        // the app injects.
        RegistrationCodeViewModel viewModel = openRegistrationCodeScreen().getViewModel();

        viewModel.onRegisterClick("STU01");
        // The answer arrives later, so the test waits for the posted value to become a Success.
        assertTrue(AppHost.await(() -> viewModel.getVerifyPinData().getValue() instanceof Resource.Success));
        // The unchecked cast holds because the wait above confirmed that the value is a Success.
        RegistrationCodeResultDTO result = ((Resource.Success<RegistrationCodeResultDTO>) viewModel.getVerifyPinData().getValue()).getData();
        assertEquals("STU01", result.getCode());
        assertEquals(RegistrationAccountType.STUDENT, result.getUserType());
    }

    @Test
    public void unknownCodeAndShortCodeArePostedAsErrors() throws Exception {
        RegistrationCodeViewModel viewModel = openRegistrationCodeScreen().getViewModel();

        // An unknown five-character code must be reported as NotFoundError.
        viewModel.onRegisterClick("ZZZ99");
        assertTrue(AppHost.await(() -> viewModel.getVerifyPinData().getValue() instanceof Resource.Error));
        assertTrue(((Resource.Error) viewModel.getVerifyPinData().getValue()).getError() instanceof ErrorEntity.NotFoundError);

        // The two-character code is read back after a single idle, and the expected
        // BadRequestError must replace the earlier NotFoundError value.
        viewModel.onRegisterClick("AB");
        AppHost.idle();
        assertTrue(((Resource.Error) viewModel.getVerifyPinData().getValue()).getError() instanceof ErrorEntity.BadRequestError);
    }

    /** Starts the app and taps "register" on its welcome screen. */
    private static RegistrationCodeFragment openRegistrationCodeScreen() throws Exception {
        AppHost.pointAppAtServer(RuntimeEnvironment.getApplication());
        Activity activity = AppHost.launch(RuntimeEnvironment.getApplication());
        activity.findViewById(R.id.btnStartScreenRegister).performClick();
        AppHost.idle();
        // The registration container holds a navigation host; the shown screen is the primary
        // navigation fragment of its child manager, and the cast fails if the register click led
        // anywhere else.
        Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.registrationContainer);
        return (RegistrationCodeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }
}
