/*
 * Returns each UI text as a fixed English literal, one getter per text. AppDefinition holds the
 * single instance that screens read, so a text changed here changes on every screen that shows it.
 */
package uk.co.syrodex.myschoolapp.app.localization;

/**
 * The texts the UI shows, in English.
 */
public class Translation {
  public String get_enter_pin_request() {
    return "Please enter your PIN";
  }

  public String getPleaseSelectSchool() {
    return "Please select a school";
  }

  public String getCant_find_school() {
    return "Can't find your school?";
  }

  public String getCant_find_school_message() {
    return "If your school is not in the list, it does not use the app yet. Please ask your school to join.";
  }

  public String getErrorAlert() {
    return "Error";
  }

  public String getErrorAlertMessage() {
    return "The server cannot be reached. Please check your connection and try again.";
  }

  public String getOk() {
    return "OK";
  }

  public String getCancel() {
    return "Cancel";
  }

  public String getRetry() {
    return "Retry";
  }

  public String getAlert() {
    return "Alert";
  }

  /**
   * The prompt text shown when a protected school is picked; LoginActivityTest expects this exact
   * wording.
   */
  public String getAccessRestricted() {
    return "Access to this school is restricted. Please enter the school password.";
  }

  public String getIncorrectPassword() {
    return "Incorrect password";
  }

  /**
   * Shown after a school password is rejected; the tests match this exact text.
   */
  public String getSchoolPassIncorrect() {
    return "The school password is incorrect.";
  }
}
