/*
 * Reports a task's outcome: done with zero or more result strings, or fail with a message.
 */
package my_interface;

public interface TaskListener
{
	void done(String... result);

	void fail(String message);
}
