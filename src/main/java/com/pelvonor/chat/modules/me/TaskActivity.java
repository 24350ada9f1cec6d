package com.pelvonor.chat.modules.me;

/**
 * The task centre as the notice and ad links open it: the same screen as TaskActivity2.
 */
public class TaskActivity extends TaskActivity2 {
}
