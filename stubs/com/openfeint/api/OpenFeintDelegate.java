// Stand-in for the outside sign-in/leaderboard/achievement service: the delegate base class
// an app hands over when it starts the service. Here it has no behaviour of its own.
package com.openfeint.api;

public class OpenFeintDelegate {
}
