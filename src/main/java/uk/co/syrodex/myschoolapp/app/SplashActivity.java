package uk.co.syrodex.myschoolapp.app;

/**
 * The screen a logged-in user starts on: shows the School handed to it in extra "ui", as
 * SchoolActivity does.
 */
public class SplashActivity extends SchoolActivity {
}
