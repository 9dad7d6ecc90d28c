package uk.co.syrodex.myschoolapp.app;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.syrodex.myschoolapp.app.models.School;

/**
 * The opened school's screen: shows the School handed to it in extra "ui".
 */
public class SchoolActivity extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    School school = getIntent().getParcelableExtra("ui");
    TextView name = new TextView(this);
    name.setText(school.school_name);
    setTitle(school.school_name);
    setContentView(name);
  }
}
