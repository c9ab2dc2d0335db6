package com.zenbevio.exit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitRunnableTest
{
	/** Runs the exit job as Unity does, in the child JVM; a run that returns ends with status 1. */
	public static void main(String[] args)
	{
		ExitHelper.prepare(null);
		new ExitRunnable().run();
		System.exit(1);
	}

	@Test
	public void exitEndsTheProcessWithStatusZero() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), ExitRunnableTest.class.getName()).inheritIO().start();
		assertEquals(0, child.waitFor());
	}
}
