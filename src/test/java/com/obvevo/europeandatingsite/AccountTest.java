package com.obvevo.europeandatingsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubTest {

    @Test
    public void signUpReachesTheMainScreen() throws Exception {
        MainActivity main = signUp("anna").get();
        assertNotNull(main.findViewById(R.id.buttonUpdate));
    }
}
