/*
 * Integer codes for content kinds; the values skip from 3 to 5.
 */
package my_interface;

public interface ContentType
{
	int SPIDEY_PICK = 1;
	int GROUP = 2 ;
	int NOTICE = 3;
	int FORUM = 5;
}
